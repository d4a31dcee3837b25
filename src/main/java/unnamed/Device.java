package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One setting of this device, kept on the server under the device's udid: a name and a string
 * value.
 */
public class Device extends RealmObject {

    public enum Name {
        SOUNDS("sounds"),
        NOTIFICATIONS("notifications");

        private final String name;

        Name(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Value {
        ON("on"),
        OFF("off");

        private final String value;

        Value(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @PrimaryKey
    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("value")
    String value;

    public String getName() {
        return name;
    }

    /** The known setting of this name, null for any other. */
    public Name getNameEnum() {
        for (Name n : Name.values()) {
            if (n.name.equals(name)) return n;
        }
        return null;
    }

    /** ON or OFF, null for any other value. */
    public Value getValueEnum() {
        for (Value v : Value.values()) {
            if (v.value.equals(value)) return v;
        }
        return null;
    }

    public boolean getValueAsBoolean() {
        return Value.ON.value.equals(value);
    }
}
