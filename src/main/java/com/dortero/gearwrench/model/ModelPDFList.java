/*
 * Wraps a list of PDF models; set replaces the stored reference, get returns it live, and add
 * appends to it.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class ModelPDFList {

    ArrayList<ModelPDF> pdf_lst = new ArrayList<>();

    public void set_pdf_lst(ArrayList<ModelPDF> t) {
        this.pdf_lst = t;
    }

    public ArrayList<ModelPDF> get_pdf_lst() {
        return pdf_lst;
    }


    public void add_pdf_lst(ModelPDF t) {
        this.pdf_lst.add(t);
    }


}
