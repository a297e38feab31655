// Stand-in for the floating-window helper, known only by its obfuscated names: the window's
// callbacks. d(true, tag, view) follows its creation and dismiss() its closing.
package a.f.a.i;

import android.view.MotionEvent;
import android.view.View;

public interface e_2 {
    void dismiss();

    void a(View view, MotionEvent event);

    void b(View view, MotionEvent event);

    void c(View view);

    void d(boolean isCreated, String tag, View view);

    void e(View view);

    void f(View view);
}
