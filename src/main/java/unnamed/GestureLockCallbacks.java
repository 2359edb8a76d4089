/*
 * Holds the Callback through which GestureLockView reports a finished pattern with onGestureInput
 * and then, only in verify mode, one of the two verify results.
 */
package unnamed;

/**
 * 手势密码的回调接口 of the gesture lock view.
 */
public class GestureLockCallbacks {

    public interface Callback {

        /**
         * A gesture was drawn (the points as a code, e.g. "1235").
         */
        public void onGestureInput(String code);

        /**
         * In verify mode: the gesture matched the password.
         */
        public void onVerifySuccess();

        /**
         * In verify mode: the gesture did not match the password.
         */
        public void onVerifyFailure();
    }
}
