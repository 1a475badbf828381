/*
 * Drives the app's services inside Robolectric tests. A test first calls listen() for the
 * broadcast actions it wants to see and bindable() for services that screens bind. It then calls
 * runUntil() or await(), which pump the main looper and hand each intent queued by a service start
 * to one lazily created instance per service class. Received broadcasts collect in broadcasts and
 * delivered start intents in started. close() must run at the end, because local broadcast
 * receivers outlive the test's application.
 */
package com.ixtevia.DjDanceMonkey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app's services under Robolectric: each intent the app starts a
 * service with reaches one instance per service class, and the local broadcasts are recorded.
 */
final class ServiceHost {
    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> started = new ArrayList<Intent>();
    final List<Intent> broadcasts = new ArrayList<Intent>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
    private final List<String> bound = new ArrayList<String>();
    private int startId;

    /** Records the local broadcasts of these actions. */
    ServiceHost listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        // An intent that carries the default category only matches a filter that lists it; an
        // intent with no categories matches either way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        receivers.add(receiver);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        return this;
    }

    /**
     * Lets screens bind this service. Robolectric lists a bind among the started services; a
     * bind names no action, while every start of a bound service here does.
     */
    ServiceHost bindable(Class<? extends Service> type) {
        bound.add(type.getName());
        // Creates the single instance now, if it does not exist yet, and gives its onBind binder
        // to Robolectric. A bindService call for this component then reaches the same instance
        // that runUntil later sends starts to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service(type).onBind(null));
        return this;
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        // Keyed by class name, so each service class has at most one instance. create() runs
        // onCreate once, before any onStartCommand.
        ServiceController<? extends Service> controller = services.get(type.getName());
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type.getName(), controller);
        }
        // The cast holds because the controller under this name was built from this same class.
        return (T) controller.get();
    }

    /** Destroys the services and stops listening: local broadcasts outlive a test's application. */
    void close() {
        for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
        for (BroadcastReceiver receiver : receivers) LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /** Delivers started services and main-thread work until the condition holds (10 s at most). */
    @SuppressWarnings("unchecked")
    void runUntil(BooleanSupplier condition) throws Exception {
        // The deadline is wall-clock time, so time spent in idle() and in the service calls counts
        // toward the 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; broadcasts: " + actions());
            // Idling first runs posted main-thread work, which may queue new service starts before
            // the queue is polled.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                // A bind of a bindable service is dropped, not delivered as a start. continue
                // re-checks the condition without sleeping.
                if (intent.getAction() == null && bound.contains(intent.getComponent().getClassName())) continue;
                started.add(intent);
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Start ids count up across all services, starting at 1. For example, two starts
                // of one class and one of another get ids 1, 2 and 3. Flags are always 0.
                service(type).onStartCommand(intent, 0, ++startId);
            } else {
                // Nothing is queued, so the loop waits briefly before testing the condition again.
                Thread.sleep(5);
            }
        }
        // Runs main-thread work posted during the last delivery, even when the condition already
        // held on entry.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs until a broadcast of this action has arrived, and returns the first one. */
    Intent await(String action) throws Exception {
        runUntil(() -> find(action) != null);
        // Returns the earliest matching broadcast in arrival order, even if later ones share the
        // action.
        return find(action);
    }

    Intent find(String action) {
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(action)) return intent;
        }
        return null;
    }

    /**
     * Lists actions in arrival order with duplicates kept; the timeout message uses this list.
     */
    List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : broadcasts) actions.add(intent.getAction());
        return actions;
    }
}
