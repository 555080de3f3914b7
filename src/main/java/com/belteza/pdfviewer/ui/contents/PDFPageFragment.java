/*
 * Shows one PDF page in a PDFView. The page number arrives through the arguments, and the drawing
 * is handed to the host activity, which must implement PDFPageLoader. onAttach takes the host as
 * the loader and onDetach drops it; onCreateView calls loadPage between the two. For page 0 only,
 * onResume schedules a copy of the view's minimum zoom into the library's shared pinch constant
 * one second later.
 */
package com.belteza.pdfviewer.ui.contents;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.belteza.pdfviewer.R;

public class PDFPageFragment extends Fragment  {

    private static final String ARG_PAGE_NUM = "ARG_PAGE_NUM";
    /**
     * Stays 0 when no arguments were set, which also turns on the zoom update in onResume.
     */
    private int pageNum;

    public PDFPageFragment() {
    }

    public static PDFPageFragment newInstance(int position) {
        PDFPageFragment fragment = new PDFPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUM, position);
        fragment.setArguments(args);
        return fragment;
    }

    private PDFView pdfView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pdfviewer_page, container, false);
        pdfView = (PDFView) view.findViewById(R.id.pdfview);
        // Passes this single page as the render queue.
        loader.loadPage(pdfView, pageNum);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pageNum = getArguments().getInt(ARG_PAGE_NUM);
        }
    }

    // Copies this page's minimum zoom into a static field of the PDF library
    public void updateMinZoom() {
        // Uses pdfView, so it must run after onCreateView has set it.
        com.github.barteksc.pdfviewer.util.Constants.Pinch.MINIMUM_ZOOM = pdfView.getMinZoom();
    }

    /**
     * Implemented by the host activity to render the listed pages into the given view.
     */
    public interface PDFPageLoader {
        void loadPage(PDFView pdfView, int... renderQueue);
    }

    private PDFPageLoader loader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without PDFPageLoader fails at attach time instead of later in onCreateView.
        if (context instanceof PDFPageLoader){
            loader = (PDFPageLoader) context;
        }else{
            throw new RuntimeException(context.toString() + " must implement PDFPageLoader");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageNum == 0){
            // The Handler uses the looper of the thread running onResume, the main thread, and
            // gets its message one second later. The getActivity check skips the update if the
            // fragment has been detached by then.
            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    final Activity activity = getActivity();
                    if (activity != null){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateMinZoom();
                            }
                        });
                    }
                    return true;
                }
            }).sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        loader = null;
    }
}
