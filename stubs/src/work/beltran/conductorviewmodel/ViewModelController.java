// Stand-in for conductor-viewmodel (work.beltran), which no registry here serves: a Conductor
// Controller that is an androidx LifecycleOwner and ViewModelStoreOwner. Its lifecycle follows the
// controller: CREATED before the first view is made, STARTED and RESUMED while attached, back to
// CREATED when detached, DESTROYED (and the view models cleared) when the controller is destroyed.
package work.beltran.conductorviewmodel;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.bluelinelabs.conductor.Controller;

public abstract class ViewModelController extends Controller implements LifecycleOwner, ViewModelStoreOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final ViewModelStore viewModelStore = new ViewModelStore();

    protected ViewModelController(@Nullable Bundle args) {
        super(args);
        addLifecycleListener(new LifecycleListener() {
            @Override
            public void preCreateView(@NonNull Controller controller) {
                if (lifecycle.getCurrentState() == Lifecycle.State.INITIALIZED) {
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
                }
            }

            @Override
            public void postAttach(@NonNull Controller controller, @NonNull View view) {
                lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
                lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            }

            @Override
            public void preDetach(@NonNull Controller controller, @NonNull View view) {
                lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }

            @Override
            public void preDestroy(@NonNull Controller controller) {
                if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                }
                viewModelStore.clear();
            }
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    public ViewModelProvider viewModelProvider() {
        return new ViewModelProvider(this);
    }
}
