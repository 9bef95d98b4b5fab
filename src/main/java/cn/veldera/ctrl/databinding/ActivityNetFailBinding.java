/*
 * Binds the activity_net_fail layout to typed fields. inflate builds the view tree from the layout
 * resource and hands it to bind. bind requires one child, the network-status TextView, and throws
 * a NullPointerException with its resource name when it is missing. The root ConstraintLayout is
 * both getRoot and the main field.
 */
package cn.veldera.ctrl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldera.ctrl.R;

public final class ActivityNetFailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView tvNetworkStatus;

  private ActivityNetFailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main, @NonNull TextView tvNetworkStatus) {
    this.rootView = rootView;
    this.main = main;
    this.tvNetworkStatus = tvNetworkStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetFailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; the view is attached below when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_net_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetFailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root is taken as main without an id lookup, so a root of another type fails with
      // ClassCastException before any child is checked.
      ConstraintLayout main = (ConstraintLayout) rootView;

      // The id is stored before the lookup so that, on a miss, the code after the block reports
      // exactly this view.
      id = R.id.tv_network_status;
      TextView tvNetworkStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkStatus == null) {
        break missingId;
      }

      return new ActivityNetFailBinding((ConstraintLayout) rootView, main, tvNetworkStatus);
    }
    // Names the missing view by resource name, e.g. "cn.veldera.ctrl:id/tv_network_status".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
