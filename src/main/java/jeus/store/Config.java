package jeus.store;

import java.util.Map;
import java.util.Properties;

/**
 * This Config is used to define a store's properties and initialize a {@link jeus.store.Store store}.
 * 
 *
 */
public abstract class Config extends Properties {

	/**
	 * Copies only the keys the subclass accepts; keys and values must be Strings or the cast
	 * fails.
	 */
	public void load(Properties props) {
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            String name = (String)e.getKey();
            if (accept(name))
                this.setProperty(name, (String)e.getValue());
        }
    }

    /**
     * Filter used by load to pick the keys this store kind understands.
     */
    protected abstract boolean accept(String name);
    
    /**
     * Set property to boolean value
     * @param name
     * @param value
     */
    public void setBooleanProperty(String name, boolean value) {
        super.setProperty(name, String.valueOf(value));
    }

    /**
     * Set property to int value
     * @param name
     * @param value
     */
    public void setIntProperty(String name, int value) {
        super.setProperty(name, String.valueOf(value));
    }

    /**
     * Set property to long value
     * @param name
     * @param value
     */
    public void setLongProperty(String name, long value) {
        super.setProperty(name, String.valueOf(value));
    }

    /**
     * Set property to float value
     * @param name
     * @param value
     */
    public void setFloatProperty(String name, float value) {
        super.setProperty(name, String.valueOf(value));
    }

    /**
     * Set property to double value
     * @param name
     * @param value
     */
    public void setDoubleProperty(String name, double value) {
        super.setProperty(name, String.valueOf(value));
    }

    /**
     * Values are trimmed, so " 5 " parses as 5 in the typed getters below.
     */
    public String getProperty(String key) {
        String value = super.getProperty(key);
        return value != null ? value.trim() : null;
    }
    
    /**
     * Get property of boolean type
     * @param name
     */
    public boolean getBooleanProperty(String name) {
        // A missing key or any text other than "true", ignoring case, yields false.
        String value = getProperty(name);
        return Boolean.valueOf(value);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = getProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
    
    /**
     * get property of int type
     * @param name
     */
    public int getIntProperty(String name) {
        // A missing key yields 0; non-numeric text throws NumberFormatException.
        return getIntProperty(name, 0);
    }

    public int getIntProperty(String name, int defaultValue) {
        String value = getProperty(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }
    
    /**
     * get property of long type
     * @param name
     */
    public long getLongProperty(String name) {
        // Unlike the int form there is no default: a missing key throws NumberFormatException.
        String value = getProperty(name);
        return Long.parseLong(value);
    }

    public long getLongProperty(String name, long defaultValue) {
        String value = getProperty(name);
        return value == null ? defaultValue : Long.parseLong(value);
    }
    
    /**
     * get property of float type
     * @param name
     */
    public float getFloatProperty(String name) {
        // A missing key throws NullPointerException from Float.parseFloat.
        String value = getProperty(name);
        return Float.parseFloat(value);
    }

    public float getFloatProperty(String name, float defaultValue) {
        String value = getProperty(name);
        return value == null ? defaultValue: Float.parseFloat(value);
    }
    
    /**
     * get property of double type
     * @param name
     */
    public double getDoubleProperty(String name) {
        // A missing key throws NullPointerException; there is no defaulting overload for double.
        String value = getProperty(name);
        return Double.parseDouble(value);
    }
}
