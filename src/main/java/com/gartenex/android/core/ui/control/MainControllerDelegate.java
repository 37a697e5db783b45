/*
 * Implements IMainController by turning each call into an Intent to the main activity rather than
 * running the action directly. The method name and its arguments travel as extras, and the
 * activity is started from the application context. On the receiving side, invoke reads the action
 * and arguments back from a Bundle. It finds public methods of the given controller with that name
 * by reflection, checks their parameter count, and calls them through a strategy chosen by
 * argument count. Strategies exist for zero, one and two arguments.
 */
package com.gartenex.android.core.ui.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.util.ApplicationUtils;
import com.google.inject.Singleton;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@Singleton
public class MainControllerDelegate implements IMainController {

    /**
     * Extra key that carries the controller method name.
     */
    public static String MAIN_CONTROL_ACTION = "main_control_action";

    /**
     * Extra key that carries how many indexed argument extras follow.
     */
    public static String MAIN_CONTROL_PARAMS_NUMBER = "main_control_params_number";

    /**
     * Format template for argument keys; index 0 gives "main_control_param_0".
     */
    public static String MAIN_CONTROL_PARAM_INDEX = "main_control_param_%s";


    /**
     * Maps argument count to a strategy; only the counts 0, 1 and 2 have an entry.
     */
    private Map<Integer, IMainControllerInvocationStrategy> mInvocationStrategy = new HashMap<>();
    private GOLogger mLogger = new GOLogger();

    public MainControllerDelegate() {
        initInvocationStrategies();
    }

    private void initInvocationStrategies() {
        mInvocationStrategy.put(0, new MainControllerInvocationStrategyNoParameters());
        mInvocationStrategy.put(1, new MainControllerInvocationStrategyOneParameter());
        mInvocationStrategy.put(2, new MainControllerInvocationStrategyTwoParameters());
    }

    @Override
    public void onStartPsySessionClicked() {
        delegate("onStartPsySessionClicked");
    }

    @Override
    public void onUpgradeSubscriptionClicked(boolean fromPauseModal) {
        // The boolean is autoboxed to Boolean, which is Serializable, so it fits the varargs; on
        // the receiving side reflection unboxes it.
        delegate("onUpgradeSubscriptionClicked", fromPauseModal);
    }

    @Override
    public void onMyVisionClicked(int view) {
        delegate("onMyVisionClicked", view);
    }

    @Override
    public void onContactUsClicked(String subject) {
        delegate("onContactUsClicked", subject);
    }

    @Override
    public void onRefreshHomePageClicked() {
        delegate("onRefreshHomePageClicked");
    }

    @Override
    public void onChangePaceClicked() {
        delegate("onChangePaceClicked");
    }

    public void navigateToMainController(Context c) {
        c.startActivity(ApplicationUtils.getMainActivityIntent(c, false));
    }

    private void delegate(String methodName, Serializable... params) {
        // Uses the application context because the delegate holds no Context of its own.
        Intent appearingIntent = ApplicationUtils.getMainActivityIntent(CommonApplication.getAppContext(), true);

        appearingIntent.putExtra(MAIN_CONTROL_ACTION, methodName);
        addParamsToIntent(appearingIntent, params);
        CommonApplication.getAppContext().startActivity(appearingIntent);
    }

    private void delegate(String methodName) {
        // The explicit empty array binds this call to the varargs overload, so it does not recurse
        // into itself, and the count extra becomes 0.
        delegate(methodName, new Serializable[0]);
    }

    private void addParamsToIntent(Intent intent, Serializable[] params) {
        // The count is stored so the reader knows how many indexed extras to fetch.
        intent.putExtra(MAIN_CONTROL_PARAMS_NUMBER, params.length);
        int counter = 0;
        for (Serializable s : params) {
            // Two arguments produce the keys main_control_param_0 and main_control_param_1, in
            // call order.
            intent.putExtra(String.format(MAIN_CONTROL_PARAM_INDEX, counter), s);
            counter++;
        }
    }

    private Serializable[] getParamsFromBundle(Bundle intentBundle) {
        // Bundle.getInt returns 0 when the key is absent, so a bundle without a count yields an
        // empty array.
        int size = intentBundle.getInt(MAIN_CONTROL_PARAMS_NUMBER);

        Serializable[] params = new Serializable[size];

        for (int i = 0; i < size; i++) {
            params[i] = intentBundle.getSerializable(String.format(MAIN_CONTROL_PARAM_INDEX, i));
        }

        return params;
    }

    public void invoke(Bundle bundle, IMainController mainController) {
        String action = bundle.getString(MAIN_CONTROL_ACTION);
        Serializable[] params = getParamsFromBundle(bundle);

        // Arguments are read before this check, but an empty or missing action is only logged and
        // nothing is invoked.
        if (TextUtils.isEmpty(action)) {
            mLogger.e("Invoke called with empty action");
            return;
        }
        mLogger.i("Invoking action: " + action);
        // getMethods returns public methods, including inherited ones, so every public overload
        // with the action name is visited.
        Method[] methods = mainController.getClass().getMethods();

        for (Method m : methods) {
            if (m.getName().equals(action)) {
                try {
                    Class<?>[] parametertypes = m.getParameterTypes();
                    // check that all the parameters have the same numbers
                    if (parametertypes.length != params.length) {

                        mLogger.e("Invoke called with an unsuitable number of parameters, expected: " + parametertypes.length + " received: " + params.length);
                        return;
                    }
                    // Method.invoke unboxes Integer and Boolean into primitive parameters; a type
                    // mismatch throws IllegalArgumentException, which is not caught here and
                    // reaches the caller.
                    mInvocationStrategy.get(params.length).invoke(mainController, m, params);
                } catch (IllegalAccessException e) {
                    mLogger.e("Invoking exception", e);
                } catch (InvocationTargetException e) {
                    // InvocationTargetException wraps an exception thrown by the controller method
                    // itself; it is logged and the loop moves on.
                    mLogger.e("Invoking exception", e);
                }
            }
        }
    }

    /**
     * A single calling shape per argument count, so invoke needs no branching on arity.
     */
    private interface IMainControllerInvocationStrategy {
        void invoke(IMainController mainController, Method method, Serializable[] params) throws IllegalAccessException, InvocationTargetException;
    }

    private class MainControllerInvocationStrategyNoParameters implements IMainControllerInvocationStrategy {

        @Override
        public void invoke(IMainController mainController, Method method, Serializable[] params) throws IllegalAccessException, InvocationTargetException {
            // Calls the method with no arguments; params is ignored.
            method.invoke(mainController);
        }

    }

    private class MainControllerInvocationStrategyOneParameter implements IMainControllerInvocationStrategy {

        @Override
        public void invoke(IMainController mainController, Method method, Serializable[] params) throws IllegalAccessException, InvocationTargetException {
            // Passes the first element as the method's single argument.
            method.invoke(mainController, params[0]);
        }
    }

    private class MainControllerInvocationStrategyTwoParameters implements IMainControllerInvocationStrategy {
        @Override
        public void invoke(IMainController mainController, Method method, Serializable[] params) throws IllegalAccessException, InvocationTargetException {
            // Passes the first two elements, in the order they were added to the Intent.
            method.invoke(mainController, params[0], params[1]);
        }


    }


}
