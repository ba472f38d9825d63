/*
 * Holds typed references to the views of the article_fragment layout, so callers reach them
 * through fields instead of repeated lookups. Either inflate method builds the view tree and hands
 * its root to bind. bind finds each of the nine child views by ID, stops at the first one that is
 * absent, and constructs the binding only when all are present. The root must be a FrameLayout,
 * since bind casts it, and getRoot returns that same instance for a fragment or container to
 * display.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.welrolix.convesationui.views.CloseView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class ArticleFragmentBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final ConstraintLayout articleBody;

  @NonNull public final RecyclerView articleChanneling;

  @NonNull public final ProgressBar articleProgressbar;

  @NonNull public final AppCompatTextView articleTitle;

  @NonNull public final WebView articleWebview;

  @NonNull public final Barrier barrierChannelTop;

  @NonNull public final Barrier barrierFbTop;

  @NonNull public final CloseView closeView;

  @NonNull public final FrameLayout fbContainer;

  private ArticleFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout articleBody, @NonNull RecyclerView articleChanneling,
      @NonNull ProgressBar articleProgressbar, @NonNull AppCompatTextView articleTitle,
      @NonNull WebView articleWebview, @NonNull Barrier barrierChannelTop,
      @NonNull Barrier barrierFbTop, @NonNull CloseView closeView,
      @NonNull FrameLayout fbContainer) {
    this.rootView = rootView;
    this.articleBody = articleBody;
    this.articleChanneling = articleChanneling;
    this.articleProgressbar = articleProgressbar;
    this.articleTitle = articleTitle;
    this.articleWebview = articleWebview;
    this.barrierChannelTop = barrierChannelTop;
    this.barrierFbTop = barrierFbTop;
    this.closeView = closeView;
    this.fbContainer = fbContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent. The parent is still passed so that the root's layout params are generated for that
    // container type.
    View root = inflater.inflate(LayoutIds.article_fragment, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleFragmentBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so after a break it still holds the ID of the view that
    // was missing. For example, if article_webview is absent, the first four lookups succeed and
    // id equals ViewIds.article_webview when the block exits.
    int id;
    // Leaving this labeled block by break skips the return and falls through to the exception;
    // passing the last check returns the binding instead.
    missingId: {
      id = ViewIds.article_body;
      ConstraintLayout articleBody = (ConstraintLayout) rootView.findViewById(id);
      if (articleBody == null) {
        break missingId;
      }

      id = ViewIds.article_channeling;
      RecyclerView articleChanneling = (RecyclerView) rootView.findViewById(id);
      if (articleChanneling == null) {
        break missingId;
      }

      id = ViewIds.article_progressbar;
      ProgressBar articleProgressbar = (ProgressBar) rootView.findViewById(id);
      if (articleProgressbar == null) {
        break missingId;
      }

      id = ViewIds.article_title;
      AppCompatTextView articleTitle = (AppCompatTextView) rootView.findViewById(id);
      if (articleTitle == null) {
        break missingId;
      }

      id = ViewIds.article_webview;
      WebView articleWebview = (WebView) rootView.findViewById(id);
      if (articleWebview == null) {
        break missingId;
      }

      id = ViewIds.barrier_channel_top;
      Barrier barrierChannelTop = (Barrier) rootView.findViewById(id);
      if (barrierChannelTop == null) {
        break missingId;
      }

      id = ViewIds.barrier_fb_top;
      Barrier barrierFbTop = (Barrier) rootView.findViewById(id);
      if (barrierFbTop == null) {
        break missingId;
      }

      id = ViewIds.close_view;
      CloseView closeView = (CloseView) rootView.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = ViewIds.fb_container;
      FrameLayout fbContainer = (FrameLayout) rootView.findViewById(id);
      if (fbContainer == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a FrameLayout; any other root type raises
      // ClassCastException here, even when every child was found.
      return new ArticleFragmentBinding((FrameLayout) rootView, articleBody, articleChanneling,
          articleProgressbar, articleTitle, articleWebview, barrierChannelTop, barrierFbTop,
          closeView, fbContainer);
    }
    // Converts the numeric ID into its full resource name for the message, using the root's
    // Resources, so the ID must exist in the app's resource table.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
