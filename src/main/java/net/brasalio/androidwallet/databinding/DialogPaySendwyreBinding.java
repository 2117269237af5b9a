/*
 * Holds the views of the pay dialog's layout: inflate builds the view tree once, looks up each
 * child by id a single time and keeps them in final fields, so callers need no further lookups.
 * The layout's root must be a FrameLayout, since the root is cast to one. getRoot returns that
 * root for setContentView or a dialog, while content, loading and webview are children found under
 * it.
 */
package net.brasalio.androidwallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.brasalio.androidwallet.R;

/**
 * The views of layout dialog_paysendwyre, as view binding gives them.
 */
public final class DialogPaySendwyreBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout content;

    @NonNull
    public final ProgressBar loading;

    @NonNull
    public final WebView webview;

    private DialogPaySendwyreBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content,
            @NonNull ProgressBar loading, @NonNull WebView webview) {
        this.rootView = rootView;
        this.content = content;
        this.loading = loading;
        this.webview = webview;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPaySendwyreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false makes the returned view the layout's root, not the
        // parent; attaching is then done by hand just below.
        View root = inflater.inflate(R.layout.dialog_paysendwyre, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DialogPaySendwyreBinding((FrameLayout) root, root.findViewById(R.id.content),
                root.findViewById(R.id.loading), root.findViewById(R.id.webview));
    }
}
