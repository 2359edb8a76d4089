/*
 * Shows one PDF for a Slides item under a black top bar. onCreate builds a PDF URL from the item's
 * first image URL. loadPdf uses a file of the same name in the cache's PDF folder if one exists,
 * and otherwise downloads the file into that folder first. displayPdf then hands the file to
 * PDFView. The activity acts as the view's load, page-change and error listener, and loadComplete
 * closes the loading dialog opened before display or download.
 */
package com.qualaza.epaper.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Slides;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import unnamed.AppConfig;
import unnamed.HttpHelper;
import okhttp3.Call;
import okhttp3.Request;

public class PDFReaderActivity extends BaseActivity implements OnLoadCompleteListener,
                                                               OnPageChangeListener, OnErrorListener,
                                                               OnPageErrorListener {
    private PDFView pdfView;

    private Slides slides;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout.setCanDragBack(false);
        setContentView(R.layout.activity_pdfreader);
        setFullScreen(false);
        //设置黑色背景
        setStatusBarColor(Color.BLACK);
        findViewById(R.id.nightLayout).getBackground().setAlpha(((MyApplication) getApplication()).getNightStyleColor());
        ((LinearLayout) findViewById(R.id.top_bar_layout)).setBackgroundColor(Color.BLACK);
        ((ImageView) findViewById(R.id.top_nav_btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pdfView = (PDFView) findViewById(R.id.pdf_view);
        slides = (Slides) getIntent().getSerializableExtra("slides");
        // Only the first URL is used. A null Slides or an empty list loads nothing.
        if (slides != null && slides.getImageUrlList().size() > 0) {
            String url = slides.getImageUrlList().get(0);
            // A URL such as ".../a_340.png" becomes ".../a.pdf"; other URLs are used unchanged.
            if (url.endsWith("_340.png")) {
                url = url.replace("_340.png", ".pdf");
            }
            loadPdf(url, slides.getFileName());
        }
    }

    private void loadPdf(String pdfUrl, String fileName) {
        if (pdfUrl != null) {
            // The path is plain string concatenation, so cacheDir must end with a separator for
            // "PDF/" to become a subfolder.
            File cache = new File(AppConfig.cacheDir + "PDF/" + fileName);
            // A file that already exists skips the download. The loading dialog still opens here
            // and is closed by loadComplete.
            if (cache.exists()) {
                showLoading(R.string.msg_loading_data,  10, null);
                displayPdf(cache);
            } else {
                HttpHelper.download(pdfUrl, new FileCallBack(AppConfig.cacheDir + "PDF/", fileName) {
                    @Override
                    public void onBefore(Request requestBuilder, int id) {
                        showLoading(R.string.msg_loading_data,  10, null);
                    }

                    @Override
                    public void onError(Call httpRequest, Exception e, int i) {
                        closeProgressDialog();
                    }

                    @Override
                    public void onResponse(File o, int i) {
                        handleFile(o,i);
                    }

                    public void handleFile(File file, int id) {
                        displayPdf(file);
                    }
                });
            }
        }
    }

    @Override
    public void loadComplete(int nbPages) {
        closeProgressDialog();
    }

    private void displayPdf(File file) {
        // Sets vertical swiping from page 0 with double-tap zoom, no annotations, no password, no
        // scroll handle and no page spacing. All four listeners are this activity.
        pdfView.fromFile(file)
               .enableSwipe(true)
               .swipeHorizontal(false)
               .enableDoubletap(true)
               .defaultPage(0)
               .onPageChange(this)
               .onError(this)
               .onLoad(this)
               .onPageError(this)
               .enableAnnotationRendering(false)
               .password(null)
               .scrollHandle(null)
               .enableAntialiasing(true)
               .spacing(0)
               .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onPageError(int page, Throwable t) {
    }
}
