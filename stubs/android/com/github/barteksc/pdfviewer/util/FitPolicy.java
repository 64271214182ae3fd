/*
 * Stand-in for the AndroidPdfViewer library's FitPolicy, which can't be had here (PDFView draws
 * nothing, so the policy is only kept).
 */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy { WIDTH }
