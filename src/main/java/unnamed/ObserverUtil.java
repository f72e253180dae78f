/*
 * Typed helpers over java.util.Observable. One is a holder that pushes its current value to each
 * observer on registration and on every set. The other is an observer that passes only non-null
 * values to onValue.
 */
package unnamed;

import com.tencent.device.QLog;

import java.util.Observable;
import java.util.Observer;

public class ObserverUtil {

    public static abstract class ValueObserver<T> implements Observer {

        T value;

        public ValueObserver() {
        }

        @Override
        public void update(Observable o, Object arg) {
            try {
                this.value = (T) arg;
            } catch (ClassCastException e) {
                QLog.d("ObserverUtil", "update ClassCastException e :" + e.getMessage());
            }
            if (this.value != null) {
                onValue(this.value);
            }
        }

        protected abstract void onValue(T value);
    }

    public static class ObservableValue<T> extends Observable {
        T value;

        public ObservableValue(T value) {
            this.value = value;
        }

        public T getValue() {
            return this.value;
        }

        public void setValue(T value) {
            this.value = value;
            this.setChanged();
            // setChanged comes first because notifyObservers does nothing unless the object is
            // marked changed, so setting an equal value still notifies.
            this.notifyObservers(this.value);
        }

        @Override
        public void addObserver(Observer o) {
            super.addObserver(o);
            // A new observer gets the current value at once rather than waiting for the next set.
            o.update(this, value);
        }

    }
}
