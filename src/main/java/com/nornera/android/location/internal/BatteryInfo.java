/*
 * Captures a one-off battery snapshot from a battery-changed intent and renders it as a map or as
 * text. fromIntent runs five readers, and each one fills a Builder field only when its extra holds
 * a usable value, translating platform constants into internal codes on the way. The private
 * constructor copies only the builder fields that were set, so anything missing stays 0. toMap and
 * the three name helpers turn those codes back into strings, and equals and hashCode cover all
 * five fields.
 */
package com.nornera.android.location.internal;

import android.content.Intent;
import android.os.BatteryManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BatteryInfo
{
    /**
     * Internal codes rather than platform constants; 0 means the reading was absent, and toMap
     * then leaves that key out.
     */
    int     health;
    int     pluggedMethod;
    int     status;
    float   level;
    int     temperature;

    /**
     * Copies only non-null builder values, so unset ones keep the field default; a builder with
     * only setLevel(0.45f) yields health, pluggedMethod, status and temperature of 0.
     */
    private BatteryInfo(Builder builder)
    {
        if (builder.health != null)
        {
            health = builder.health;
        }
        if (builder.pluggedMethod != null)
        {
            pluggedMethod = builder.pluggedMethod;
        }
        if (builder.status != null)
        {
            status = builder.status;
        }
        if (builder.level != null)
        {
            level = builder.level;
        }
        if (builder.temperature != null)
        {
            temperature = builder.temperature;
        }
    }

    /**
     * Level and temperature are always added, autoboxed to Float and Integer, both Serializable.
     * The three coded fields become lowercase names only when they hold a known code, so 0 or any
     * other unmatched code simply omits the key.
     */
    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put("level", level);
        map.put("temperature", temperature);

        // Internal codes: health 1-7, plugged method 8-10, status 11-15
        switch (health)
        {
            case 1:
                map.put("health", "cold");
                break;

            case 2:
                map.put("health", "dead");
                break;

            case 3:
                map.put("health", "good");
                break;

            case 4:
                map.put("health", "overheat");
                break;

            case 5:
                map.put("health", "over_voltage");
                break;

            case 6:
                map.put("health", "unknown");
                break;

            case 7:
                map.put("health", "unspecified_failure");
                break;
        }

        switch (pluggedMethod)
        {
            case 8:
                map.put("plugged_method", "ac");
                break;

            case 9:
                map.put("plugged_method", "usb");
                break;

            case 10:
                map.put("plugged_method", "wireless");
                break;
        }

        switch (status)
        {

            case 11:
                map.put("status", "charging");
                break;

            case 12:
                map.put("status", "discharging");
                break;

            case 13:
                map.put("status", "full");
                break;

            case 14:
                map.put("status", "not_charging");
                break;

            case 15:
                map.put("status", "unknown");
                break;
        }

        return map;
    }

    /**
     * Each reader writes a separate builder field, so their order does not affect the result; an
     * intent with none of the extras still yields an instance, with every field 0.
     */
    static BatteryInfo fromIntent(Intent batteryIntent)
    {
        Builder builder = new Builder();

        readHealth(batteryIntent, builder);
        readPlugged(batteryIntent, builder);
        readStatus(batteryIntent, builder);
        readLevel(batteryIntent, builder);
        readTemperature(batteryIntent, builder);

        BatteryInfo batteryInfo = builder.build();
        return batteryInfo;
    }

    private static void readTemperature(Intent batteryIntent, Builder builder)
    {
        // The value is kept as the platform reports it, in tenths of a degree Celsius (312 means
        // 31.2 °C); the default 0 for a missing extra and any reading of zero or below are never
        // set.
        int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        if (temperature > 0)
        {
            builder.setTemperature(temperature);
        }
    }

    /**
     * Stores charge as a fraction of the reported scale rather than a percentage, e.g. level 45 on
     * scale 100 gives 0.45.
     */
    private static void readLevel(Intent batteryIntent, Builder builder)
    {
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        // How many levels total?
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The float cast keeps the division from truncating; integer 45 / 100 would give 0.
        float batteryLevel = (level / (float) scale);

        // Only a positive fraction is stored, so an empty battery leaves level at its default 0.
        if (batteryLevel > 0)
        {
            builder.setLevel(batteryLevel);
        }
    }

    private static void readStatus(Intent batteryIntent, Builder builder)
    {
        int batteryStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // -1 is the default for a missing extra; every other value, including a status not listed
        // below, is recorded, and unmatched ones fall to 15.
        if (batteryStatus != -1)
        {
            int statusValue;
            switch (batteryStatus)
            {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    statusValue = 11;
                    break;

                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    statusValue = 12;
                    break;

                case BatteryManager.BATTERY_STATUS_FULL:
                    statusValue = 13;
                    break;

                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    statusValue = 14;
                    break;

                default:
                    statusValue = 15;
            }

            builder.setStatus(statusValue);
        }
    }

    private static void readPlugged(Intent batteryIntent, Builder builder)
    {
        int batteryPlugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // 0 means running on battery and leaves pluggedMethod unset; any nonzero plug type not
        // listed falls to 8, the same code as AC.
        if (batteryPlugged != 0)
        {
            int plugValue;
            switch (batteryPlugged)
            {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    plugValue = 8;
                    break;

                case BatteryManager.BATTERY_PLUGGED_USB:
                    plugValue = 9;
                    break;

                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    plugValue = 10;
                    break;

                default:
                    plugValue = 8;
            }

            builder.setPluggedMethod(plugValue);
        }
    }

    private static void readHealth(Intent batteryIntent, Builder builder)
    {
        int batteryHealth = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        // A missing extra defaults to 0 and is skipped; platform unknown health and any unlisted
        // value reach the default branch and become 6.
        if (batteryHealth != 0)
        {
            int healthValue;
            switch (batteryHealth)
            {
                case BatteryManager.BATTERY_HEALTH_COLD:
                    healthValue = 1;
                    break;

                case BatteryManager.BATTERY_HEALTH_DEAD:
                    healthValue = 2;
                    break;

                case BatteryManager.BATTERY_HEALTH_GOOD:
                    healthValue = 3;
                    break;

                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    healthValue = 4;
                    break;

                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    healthValue = 5;
                    break;

                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    healthValue = 7;
                    break;

                default:
                    healthValue = 6;
            }

            builder.setHealth(healthValue);
        }
    }

    /**
     * Boxed fields let null mean "never set", which the BatteryInfo constructor relies on to skip
     * them; setters return this for chaining, and build can be called repeatedly, each call
     * reading the current values.
     */
    public static class Builder
    {
        Integer health;
        Integer pluggedMethod;
        Integer status;
        Float   level;
        Integer temperature;

        public Builder()
        {
        }

        public BatteryInfo build()
        {
            return new BatteryInfo(this);
        }

        public Builder setHealth(int health)
        {
            this.health = health;
            return this;
        }

        public Builder setPluggedMethod(int pluggedMethod)
        {
            this.pluggedMethod = pluggedMethod;
            return this;
        }

        public Builder setStatus(int status)
        {
            this.status = status;
            return this;
        }

        public Builder setLevel(float level)
        {
            this.level = level;
            return this;
        }

        public Builder setTemperature(int temperature)
        {
            this.temperature = temperature;
            return this;
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        BatteryInfo that = (BatteryInfo) o;

        if (health != that.health)
        {
            return false;
        }
        if (pluggedMethod != that.pluggedMethod)
        {
            return false;
        }
        if (status != that.status)
        {
            return false;
        }
        // Float.compare is used rather than ==, so NaN equals NaN while 0.0f and -0.0f count as
        // different.
        if (Float.compare(that.level, level) != 0)
        {
            return false;
        }

        return temperature == that.temperature;

    }

    @Override
    public int hashCode()
    {
        int result = health;
        result = 31 * result + pluggedMethod;
        result = 31 * result + status;
        // Both zeros compare equal under !=, so +0.0f and -0.0f contribute 0; every other level
        // contributes its bit pattern.
        result = 31 * result + (level != +0.0f ? Float.floatToIntBits(level) : 0);
        result = 31 * result + temperature;
        return result;
    }

    @Override
    public String toString()
    {
        // Coded fields print as constant-style names from the helpers below, and an unmatched code
        // prints as an empty string.
        return "BatteryInfo{" +
                "batteryHealth=" + healthName() +
                ", batteryPlugged=" + pluggedName() +
                ", batteryStatus=" + statusName() +
                ", level=" + level +
                ", temperature=" + temperature +
                '}';
    }

    /**
     * Same code table as toMap, but returning upper-case names; 0 or any code outside 1–7 returns
     * an empty string.
     */
    private String healthName()
    {
        if (health == 1)
        {
            return "BATTERY_HEALTH_COLD";
        }
        else if (health == 2)
        {
            return "BATTERY_HEALTH_DEAD";
        }
        else if (health == 3)
        {
            return "BATTERY_HEALTH_GOOD";
        }
        else if (health == 4)
        {
            return "BATTERY_HEALTH_OVERHEAT";
        }
        else if (health == 5)
        {
            return "BATTERY_HEALTH_OVER_VOLTAGE";
        }
        else if (health == 6)
        {
            return "BATTERY_HEALTH_UNKNOWN";
        }
        else if (health == 7)
        {
            return "BATTERY_HEALTH_UNSPECIFIED_FAILURE";
        }

        return "";
    }

    /**
     * Codes 8–10 only; 0, meaning no plug reading, returns an empty string.
     */
    private String pluggedName()
    {
        if (pluggedMethod == 8)
        {
            return "BATTERY_PLUGGED_AC";
        }
        else if (pluggedMethod == 9)
        {
            return "BATTERY_PLUGGED_USB";
        }
        else if (pluggedMethod == 10)
        {
            return "BATTERY_PLUGGED_WIRELESS";
        }
        return "";
    }

    /**
     * Codes 11–15 only; anything else returns an empty string.
     */
    private String statusName()
    {
        if (status == 11)
        {
            return "BATTERY_STATUS_CHARGING";
        }
        else if (status == 12)
        {
            return "BATTERY_STATUS_DISCHARGING";
        }
        else if (status == 13)
        {
            return "BATTERY_STATUS_FULL";
        }
        else if (status == 14)
        {
            return "BATTERY_STATUS_NOT_CHARGING";
        }
        else if (status == 15)
        {
            return "BATTERY_STATUS_UNKNOWN";
        }
        return "";
    }
}
