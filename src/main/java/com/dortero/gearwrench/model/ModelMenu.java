/*
 * Describes one menu entry: its identifiers, title, the content fields html_text, pdf_file,
 * page_url and page_id, display flags, and a list of sub-menu entries. Strings hold every scalar
 * field, and each has a getter and setter sharing its name.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class ModelMenu {

    /**
     * Flags such as is_system_page, is_sub_menu and is_multiple are strings, so code reading them
     * must compare text rather than test a boolean; nothing here ties is_sub_menu to whether
     * sub_menu has entries.
     */
    String menu_id,menu_title,html_text,
            pdf_file,page_url,page_type, page_id,is_system_page,
            is_sub_menu,bg_color,is_multiple;

    /**
     * Begins empty so addsubmenu works on a new entry; the list setter swaps in the caller's
     * instance by reference, after which addsubmenu appends to that instance.
     */
    ArrayList<ModelSubMenu> sub_menu = new ArrayList<>();

    public ArrayList<ModelSubMenu> sub_menu() {
        return sub_menu;
    }

    public void sub_menu(ArrayList<ModelSubMenu> t) {
        this.sub_menu = t;
    }


    public void addsubmenu(ModelSubMenu t) {
        this.sub_menu.add(t);
    }


    public String menu_id() {
        return menu_id;
    }

    public void menu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public String menu_title() {
        return menu_title;
    }

    public void menu_title(String menu_tile) {
        this.menu_title = menu_tile;
    }

    public String html_text() {
        return html_text;
    }

    public void html_text(String html_text) {
        this.html_text = html_text;
    }

    public String pdf_file() {
        return pdf_file;
    }

    public void pdf_file(String pdf_file) {
        this.pdf_file = pdf_file;
    }


    public String page_url() {
        return page_url;
    }

    public void page_url(String page_url) {
        this.page_url = page_url;
    }

    public String page_type() {
        return page_type;
    }

    public void page_type(String page_type) {
        this.page_type = page_type;
    }

    public String page_id() {
        return page_id;
    }

    public void page_id(String page_id) {
        this.page_id = page_id;
    }

    public String is_system_page() {
        return is_system_page;
    }

    public void is_system_page(String is_system_page) {
        this.is_system_page = is_system_page;
    }

    public String is_sub_menu() {
        return is_sub_menu;
    }

    public void is_sub_menu(String is_sub_menu) {
        this.is_sub_menu = is_sub_menu;
    }


    public String bg_color() {
        return bg_color;
    }

    public void bg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String is_multiple() {
        return is_multiple;
    }

    public void is_multiple(String is_multiple) {
        this.is_multiple = is_multiple;
    }

}
