// Stand-in for the floating-window helper, known only by its obfuscated names: where a window shows.
package a.f.a.h;

public enum a_2 {
    CURRENT_ACTIVITY
}
