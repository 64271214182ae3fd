/*
 * Stand-in for the AndroidPdfViewer library's OnLoadCompleteListener, which can't be had here:
 * called with the page count once PDFView has read the document.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
