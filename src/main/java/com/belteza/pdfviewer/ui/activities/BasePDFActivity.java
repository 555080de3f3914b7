package com.belteza.pdfviewer.ui.activities;

import android.os.Bundle;

import com.belteza.common.ui.base.BaseActivity;
import com.belteza.pdfviewer.options.PDFViewerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the PDF screens: reads the options from the "PDFViewer" extra and the contents JSON,
 * which sits beside the PDF file under the same name with ".json" for ".pdf".
 */
public class BasePDFActivity extends BaseActivity {

    protected PDFViewerOptions viewerOptions;
    /**
     * The contents JSON, or null when the PDF has none.
     */
    public String contents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewerOptions = getIntent().getParcelableExtra("PDFViewer");
        contents = readContents(viewerOptions.getFileName());
    }

    static String readContents(String fileName) {
        if (fileName == null) {
            return null;
        }
        File file = new File(fileName.replaceFirst("(?i)\\.pdf$", "") + ".json");
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
