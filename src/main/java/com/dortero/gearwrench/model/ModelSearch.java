/*
 * Holds one search result as String fields: two identifiers, a part number, a long description,
 * fifteen numbered copy points and an image value. Each field has a getter and a setter of the
 * same name that stores its argument as given, with no trimming or null check, so an unset field
 * reads as null. The copy points are separate fields rather than an array. Code that walks them
 * must call copy_point_01() through copy_point_15() one by one, and a sixteenth slot would need a
 * new field and a new accessor pair.
 */
package com.dortero.gearwrench.model;

public class ModelSearch {
    String mid;
    /**
     * Stored and returned apart from mid above; the accessor name keeps the same upper-case
     * spelling as the field.
     */
    String ID;
    String partnumber;
    String long_description;
    /**
     * First of fifteen numbered slots. The zero-padded suffix keeps 01 to 15 in numeric order when
     * the names are sorted as text.
     */
    String copy_point_01;
    String copy_point_02;
    String copy_point_03;
    String copy_point_04;
    String copy_point_05;
    String copy_point_06;
    String copy_point_07;
    String copy_point_08;
    String copy_point_09;
    String copy_point_10;
    String copy_point_11;
    String copy_point_12;
    String copy_point_13;
    String copy_point_14;
    /**
     * Last numbered slot. Nothing in this class links the slots, so a null slot in the middle
     * leaves the later ones where they are.
     */
    String copy_point_15;
    /**
     * Kept apart from the copy points and read through its own accessor, with no check on its
     * format.
     */
    String partnumber_products_img;


    public String mid() {
        return mid;
    }

    public void mid(String mid) {
        this.mid = mid;
    }

    /**
     * Differs from mid() only by name; both return null until their setter runs.
     */
    public String ID() {
        return ID;
    }

    public void ID(String ID) {
        this.ID = ID;
    }

    public String partnumber() {
        return partnumber;
    }

    /**
     * Replaces the stored part number outright; no matching against other fields happens here.
     */
    public void partnumber(String partnumber) {
        this.partnumber = partnumber;
    }

    public String long_description() {
        return long_description;
    }

    public void long_description(String long_description) {
        this.long_description = long_description;
    }

    public String copy_point_01() {
        return copy_point_01;
    }

    public void copy_point_01(String copy_point_01) {
        this.copy_point_01 = copy_point_01;
    }

    public String copy_point_02() {
        return copy_point_02;
    }

    public void copy_point_02(String copy_point_02) {
        this.copy_point_02 = copy_point_02;
    }

    public String copy_point_03() {
        return copy_point_03;
    }

    public void copy_point_03(String copy_point_03) {
        this.copy_point_03 = copy_point_03;
    }

    public String copy_point_04() {
        return copy_point_04;
    }

    public void copy_point_04(String copy_point_04) {
        this.copy_point_04 = copy_point_04;
    }

    public String copy_point_05() {
        return copy_point_05;
    }

    public void copy_point_05(String copy_point_05) {
        this.copy_point_05 = copy_point_05;
    }

    public String copy_point_06() {
        return copy_point_06;
    }

    public void copy_point_06(String copy_point_06) {
        this.copy_point_06 = copy_point_06;
    }

    public String copy_point_07() {
        return copy_point_07;
    }

    public void copy_point_07(String copy_point_07) {
        this.copy_point_07 = copy_point_07;
    }

    public String copy_point_08() {
        return copy_point_08;
    }

    public void copy_point_08(String copy_point_08) {
        this.copy_point_08 = copy_point_08;
    }

    public String copy_point_09() {
        return copy_point_09;
    }

    public void copy_point_09(String copy_point_09) {
        this.copy_point_09 = copy_point_09;
    }

    public String copy_point_10() {
        return copy_point_10;
    }

    public void copy_point_10(String copy_point_10) {
        this.copy_point_10 = copy_point_10;
    }

    public String copy_point_11() {
        return copy_point_11;
    }

    public void copy_point_11(String copy_point_11) {
        this.copy_point_11 = copy_point_11;
    }

    public String copy_point_12() {
        return copy_point_12;
    }

    public void copy_point_12(String copy_point_12) {
        this.copy_point_12 = copy_point_12;
    }

    public String copy_point_13() {
        return copy_point_13;
    }

    public void copy_point_13(String copy_point_13) {
        this.copy_point_13 = copy_point_13;
    }

    public String copy_point_14() {
        return copy_point_14;
    }

    public void copy_point_14(String copy_point_14) {
        this.copy_point_14 = copy_point_14;
    }

    public String copy_point_15() {
        return copy_point_15;
    }

    public void copy_point_15(String copy_point_15) {
        this.copy_point_15 = copy_point_15;
    }

    public String partnumber_products_img() {
        return partnumber_products_img;
    }

    public void partnumber_products_img(String partnumber_products_img) {
        this.partnumber_products_img = partnumber_products_img;
    }
}
