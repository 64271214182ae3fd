/*
 * Holds one submenu entry as ten String fields: id, title, HTML text, PDF file, page URL, page
 * type, page id, system-page flag, background colour and multiple flag. Each field has a getter
 * and a setter of the same name with no validation. Flags and the colour are kept as raw text, and
 * any unset field reads as null.
 */
package com.dortero.gearwrench.model;

public class ModelSubMenu {
    String sub_menu_id;
    String sub_menu_title;
    String sub_menu_html_text;
    String sub_menu_pdf_file;
    String sub_menu_page_url;
    String sub_menu_page_type;
    String sub_menu_page_id;
    /**
     * A String, not a boolean, so callers must compare its text; this class gives it no meaning.
     */
    String sub_menu_is_system_page;
    /**
     * Lacks the menu_ part of the other names, and its accessors follow the field name exactly.
     */
    String sub_bg_color;
    /**
     * Stored as text like the system-page flag; nothing here ties it to the other fields.
     */
    String sub_menu_is_multiple;

    public String sub_menu_id() {
        return sub_menu_id;
    }

    public void sub_menu_id(String sub_menu_id) {
        this.sub_menu_id = sub_menu_id;
    }

    public String sub_menu_title() {
        return sub_menu_title;
    }

    public void sub_menu_title(String sub_menu_title) {
        this.sub_menu_title = sub_menu_title;
    }

    public String sub_menu_html_text() {
        return sub_menu_html_text;
    }

    public void sub_menu_html_text(String sub_menu_html_text) {
        this.sub_menu_html_text = sub_menu_html_text;
    }

    public String sub_menu_pdf_file() {
        return sub_menu_pdf_file;
    }

    public void sub_menu_pdf_file(String sub_menu_pdf_file) {
        this.sub_menu_pdf_file = sub_menu_pdf_file;
    }

    public String sub_menu_page_url() {
        return sub_menu_page_url;
    }

    public void sub_menu_page_url(String sub_menu_page_url) {
        this.sub_menu_page_url = sub_menu_page_url;
    }

    public String sub_menu_page_type() {
        return sub_menu_page_type;
    }

    public void sub_menu_page_type(String sub_menu_page_type) {
        this.sub_menu_page_type = sub_menu_page_type;
    }

    public String sub_menu_page_id() {
        return sub_menu_page_id;
    }

    public void sub_menu_page_id(String sub_menu_page_id) {
        this.sub_menu_page_id = sub_menu_page_id;
    }

    public String sub_menu_is_system_page() {
        return sub_menu_is_system_page;
    }

    public void sub_menu_is_system_page(String sub_menu_is_system_page) {
        this.sub_menu_is_system_page = sub_menu_is_system_page;
    }

    public String sub_bg_color() {
        return sub_bg_color;
    }

    public void sub_bg_color(String sub_bg_color) {
        this.sub_bg_color = sub_bg_color;
    }

    public String sub_menu_is_multiple() {
        return sub_menu_is_multiple;
    }

    public void sub_menu_is_multiple(String sub_menu_is_multiple) {
        this.sub_menu_is_multiple = sub_menu_is_multiple;
    }
}
