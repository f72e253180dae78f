package unnamed;

import com.google.gson.internal.LazilyParsedNumber;

import java.math.BigInteger;

/**
 * A JSON boolean, number or string.
 */
public final class JsonPrimitive extends JsonElement {
    private final Object value;

    public JsonPrimitive(Boolean bool) {
        value = bool;
    }

    public JsonPrimitive(Number number) {
        value = number;
    }

    public JsonPrimitive(String string) {
        value = string;
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean isNumber() {
        return value instanceof Number;
    }

    public boolean isString() {
        return value instanceof String;
    }

    @Override
    Boolean getAsBooleanWrapper() {
        return (Boolean) value;
    }

    @Override
    public boolean getAsBoolean() {
        return isBoolean() ? (Boolean) value : Boolean.parseBoolean(getAsString());
    }

    @Override
    public Number getAsNumber() {
        return value instanceof String ? new LazilyParsedNumber((String) value) : (Number) value;
    }

    @Override
    public String getAsString() {
        return value.toString();
    }

    @Override
    public double getAsDouble() {
        return isNumber() ? getAsNumber().doubleValue() : Double.parseDouble(getAsString());
    }

    @Override
    public long getAsLong() {
        return isNumber() ? getAsNumber().longValue() : Long.parseLong(getAsString());
    }

    @Override
    public int getAsInt() {
        return isNumber() ? getAsNumber().intValue() : Integer.parseInt(getAsString());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof JsonPrimitive)) return false;
        JsonPrimitive other = (JsonPrimitive) obj;
        if (isIntegral(this) && isIntegral(other)) {
            return new BigInteger(value.toString()).equals(new BigInteger(other.value.toString()));
        }
        if (isNumber() && other.isNumber()) {
            return getAsNumber().doubleValue() == other.getAsNumber().doubleValue();
        }
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        if (isNumber()) {
            long bits = Double.doubleToLongBits(getAsNumber().doubleValue());
            return (int) (bits ^ (bits >>> 32));
        }
        return value.hashCode();
    }

    private static boolean isIntegral(JsonPrimitive primitive) {
        Object v = primitive.value;
        return v instanceof BigInteger || v instanceof Long || v instanceof Integer
                || v instanceof Short || v instanceof Byte
                || v instanceof LazilyParsedNumber && v.toString().matches("-?\\d+");
    }
}
