// Stand-in for the floating-window helper, known only by its obfuscated names: sets up the
// inflated layout before the window shows.
package a.f.a.i;

import android.view.View;

public interface g_2 {
    void a(View view);
}
