// Stand-in for the library type WeakListenerHolder.holdWeakly takes, under the shortened name the
// app's code uses. No code names any member of it, so it has none.
package p;

/**
 * A listener held weakly.
 */
public interface f_2 {
}
