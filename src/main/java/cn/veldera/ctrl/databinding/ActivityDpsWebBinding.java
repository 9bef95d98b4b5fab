/*
 * Binds the activity_dps_web layout to typed fields. inflate builds the view tree from the layout
 * resource and passes it to bind. bind looks up the one required child, the WebView, and throws a
 * NullPointerException naming its resource id if it is absent. The root view itself is returned by
 * getRoot and is also exposed as main.
 */
package cn.veldera.ctrl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldera.ctrl.R;

public final class ActivityDpsWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final WebView webView;

  private ActivityDpsWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main, @NonNull WebView webView) {
    this.rootView = rootView;
    this.main = main;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDpsWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDpsWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent's layout params still apply, then adds the
    // view below only on request; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_dps_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDpsWebBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // main is the root cast directly, with no id lookup, so a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityDpsWebBinding((ConstraintLayout) rootView, main, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
