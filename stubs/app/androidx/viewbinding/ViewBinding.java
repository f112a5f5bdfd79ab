// Stand-in for androidx.databinding:viewbinding (androidx.viewbinding.ViewBinding),
// which the Maven registry here does not serve.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
