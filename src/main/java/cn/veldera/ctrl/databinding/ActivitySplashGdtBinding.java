/*
 * Binds the activity_splash_gdt layout to typed fields for a splash screen with a loading text,
 * two logos, an ad container and a main RelativeLayout. inflate builds the views from the layout
 * resource and passes the root to bind. bind looks up each required child by id in a fixed order
 * and stops at the first one missing. The root FrameLayout is kept only for getRoot.
 */
package cn.veldera.ctrl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldera.ctrl.R;

public final class ActivitySplashGdtBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final ImageView miniAppLogo;

  @NonNull
  public final FrameLayout splashAdContainer;

  @NonNull
  public final ImageView splashLogo;

  @NonNull
  public final RelativeLayout splashMain;

  private ActivitySplashGdtBinding(@NonNull FrameLayout rootView, @NonNull TextView loadingText,
      @NonNull ImageView miniAppLogo, @NonNull FrameLayout splashAdContainer,
      @NonNull ImageView splashLogo, @NonNull RelativeLayout splashMain) {
    this.rootView = rootView;
    this.loadingText = loadingText;
    this.miniAppLogo = miniAppLogo;
    this.splashAdContainer = splashAdContainer;
    this.splashLogo = splashLogo;
    this.splashMain = splashMain;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashGdtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashGdtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then attaches only if asked; a null parent with attachToParent
    // true would fail on addView.
    View root = inflater.inflate(R.layout.activity_splash_gdt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashGdtBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Checks run in field order, and id always holds the last id tried, so when several views are
    // missing only the first, loading_text before mini_app_logo and so on, is named in the
    // exception.
    missingId: {
      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.mini_app_logo;
      ImageView miniAppLogo = ViewBindings.findChildViewById(rootView, id);
      if (miniAppLogo == null) {
        break missingId;
      }

      id = R.id.splash_ad_container;
      FrameLayout splashAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashAdContainer == null) {
        break missingId;
      }

      id = R.id.splash_logo;
      ImageView splashLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashLogo == null) {
        break missingId;
      }

      id = R.id.splash_main;
      RelativeLayout splashMain = ViewBindings.findChildViewById(rootView, id);
      if (splashMain == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all five children are found, so a wrong root
      // type throws ClassCastException rather than the missing-view error.
      return new ActivitySplashGdtBinding((FrameLayout) rootView, loadingText, miniAppLogo,
          splashAdContainer, splashLogo, splashMain);
    }
    // Resolves the numeric id to its resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
