/*
 * Creates a weak reference to the given listener from a single enum instance.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import java.lang.ref.WeakReference;

public enum WeakListenerHolder {
    INSTANCE;

    public void holdWeakly(p.f_2 listener){
        new WeakReference<>(listener);
    }
}
