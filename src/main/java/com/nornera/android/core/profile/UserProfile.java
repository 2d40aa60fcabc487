package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.Persistable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserProfile holds demographic information of the app's user.
 */
public class UserProfile extends Persistable
{

    private static final int VERSION = 0;

    /* Age and gender values */
    public static final int AGE_UNDEFINED = 0;
    private static final String VALUE_GENDER_FEMALE = "feminine";
    private static final String VALUE_GENDER_MALE = "masculine";
    private static final String VALUE_GENDER_UNDEFINED = "undefined";

    /**
     * Defines the possible values for a user gender.
     */
    public enum Gender
    {

        /**
         * To be used if user gender is a male.
         */
        MALE(VALUE_GENDER_MALE),

        /**
         * To be used if user gender is a female.
         */
        FEMALE(VALUE_GENDER_FEMALE),

        /**
         * To be used if user gender is not defined.
         */
        UNDEFINED(VALUE_GENDER_UNDEFINED);

        private final String value;

        Gender( String gender )
        {
            this.value = gender;
        }

        /**
         * A null value throws NullPointerException from the string switch. Any unrecognized string
         * maps to UNDEFINED, the same as "undefined".
         */
        public static Gender genderFromValue( String v )
        {
            switch( v )
            {
                case VALUE_GENDER_FEMALE:
                    return FEMALE;
                case VALUE_GENDER_MALE:
                    return MALE;
                case VALUE_GENDER_UNDEFINED:
                default:
                    return UNDEFINED;
            }
        }

        public String getValue()
        {
            return this.value;
        }

        @Override
        public String toString()
        {
            return value;
        }

    }

    /**
     * Dates are kept to day precision, so the time of day is dropped in formatting, JSON storage
     * and equality. Locale.ENGLISH keeps the digits fixed whatever the device locale.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat( "MM/dd/yyyy", Locale.ENGLISH );
    private static final boolean CRYPTOGRAPHY_ENABLED = true;
    private static final long serialVersionUID = -1436729049804573382L;
    private static final String UNIQUE_NAME = "UserProfile";

    private Date birthDate;
    private Gender gender;
    private int minAge;
    private int maxAge;

    /**
     * Creates an instance of UserProfile.
     */
    public UserProfile()
    {
        this( Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED );
    }

    /**
     * Creates an instance of UserProfile.
     *
     * @param gender    the gender of the user
     * @param birthdate the birth date of the user
     */
    public UserProfile( Gender gender, Date birthdate )
    {
        this( gender, birthdate, AGE_UNDEFINED, AGE_UNDEFINED );
    }

    /**
     * Creates an instance of UserProfile.
     *
     * @param gender the gender of the user
     * @param minAge the minimum age of the user
     * @param maxAge the maximum age of the user
     */
    public UserProfile( Gender gender, int minAge, int maxAge )
    {
        this( gender, null, minAge, maxAge );
    }

    /**
     * Every constructor ends here so the setters normalize input: a null gender becomes UNDEFINED,
     * a future birth date becomes null, and negative ages become 0.
     */
    private UserProfile( Gender gender, Date birthdate, int minAge, int maxAge )
    {
        super( VERSION, CRYPTOGRAPHY_ENABLED );
        setGender( gender );
        setBirthDate( birthdate );
        setAgeRange( minAge, maxAge );
    }

    /**
     * Return the saved user profile
     *
     * @param context the application context
     * @return the UserProfile containing the current profile cached, or null if the profile is not available yet
     */
    public static UserProfile getSavedProfile( Context context )
    {
        // A fresh default instance is filled by restore. The caller gets null, not a default
        // profile, when nothing could be restored.
        UserProfile userProfile = new UserProfile();
        return userProfile.restore( context ) ? userProfile : null;
    }

    /**
     * Remove the saved user profile
     *
     * @param context the application context
     * @return true if the saved profile was removed.
     */
    public static boolean clearSavedProfile( Context context )
    {
        UserProfile userProfile = new UserProfile();
        return userProfile.clear( context );
    }

    @Override
    protected void onUpgrade( int previousVersion, String changeLog )
    {
    }

    @Override
    protected void onDowngrade( int newerVersion, String changelog )
    {
    }

    /**
     * Get the birth date of the user
     *
     * @return the birth date of the user
     */
    public Date getBirthdate()
    {
        return birthDate;
    }

    /**
     * Get the formatted birthdate of the user
     *
     * @return a string with the birthdate declared
     */
    public String getFormattedBirthDate()
    {
        // Expects a non-null birth date; parseToJSON and toString check for null before calling
        // it.
        return sDateFormat.format( this.birthDate );
    }

    /**
     * @param birthDate the date of birth of the user
     */
    public void setBirthDate( Date birthDate )
    {
        // Future dates are compared against the wall clock at call time and replaced by null
        // instead of being kept.
        if( birthDate != null && birthDate.getTime() > System.currentTimeMillis() )
        {
            this.birthDate = null;
        }
        else
        {
            this.birthDate = birthDate;
        }
    }

    /**
     * Get the gender of the user
     *
     * @return the gender of the user
     */
    public Gender getGender()
    {
        return gender;
    }

    /**
     * Set the gender of the user
     *
     * @param gender the gender of the user
     */
    public void setGender( Gender gender )
    {
        this.gender = ( gender != null ) ? gender : Gender.UNDEFINED;
    }

    /**
     * Set the age range of the user
     *
     * @param minAge the initial age
     * @param maxAge the final age
     */
    public void setAgeRange( int minAge, int maxAge )
    {
        // Each bound is clamped to at least 0 (AGE_UNDEFINED) on its own, e.g. (-5, 30) becomes 0
        // and 30. No order between min and max is enforced here.
        this.minAge = Math.max( 0, minAge );
        this.maxAge = Math.max( 0, maxAge );
    }

    /**
     * Get the minimum age present on the user profile
     *
     * @return the minimum age of the user age range, if it has been defined. 0 otherwise.
     */
    public int getMinAge()
    {
        return this.minAge;
    }

    /**
     * Get the maximum age present on the user profile
     *
     * @return the maximum age of the user age range, if it has been defined. 0 otherwise.
     */
    public int getMaxAge()
    {
        return this.maxAge;
    }

    @Override
    public JSONObject parseToJSON() throws JsonException
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // Birthdate
            if( this.birthDate != null )
            {
                // Stored as MM/dd/yyyy, so a restored date is midnight of that day in the default
                // time zone.
                jsonObject.put( "birthdate", this.getFormattedBirthDate() );
            }

            // Gender
            if( ( this.gender != null ) && ( this.gender != Gender.UNDEFINED ) )
            {
                // UNDEFINED is never written. parseFromJSON maps a missing "gender" key back to
                // UNDEFINED.
                jsonObject.put( "gender", this.gender.getValue() );
            }

            // Age range
            if( this.minAge > 0 )
            {
                // 0 means undefined and is omitted. The optInt default in parseFromJSON restores
                // it.
                jsonObject.put( "min_age", this.minAge );
            }

            if( this.maxAge > 0 )
            {
                jsonObject.put( "max_age", this.maxAge );
            }

        }
        catch( JSONException ex )
        {
            throw new JsonException( "UserProfile mapping has failed", ex );
        }

        return jsonObject;
    }

    @Override
    public void parseFromJSON( JSONObject jsonObject ) throws JsonException
    {
        try
        {
            // Fields are assigned directly, bypassing the setters, so restored values are not
            // clamped or checked against the current date.
            this.minAge = jsonObject.optInt( "min_age", AGE_UNDEFINED );
            this.maxAge = jsonObject.optInt( "max_age", AGE_UNDEFINED );

            if( jsonObject.has( "birthdate" ) )
            {
                this.birthDate = sDateFormat.parse( jsonObject.getString( "birthdate" ) );
            }
            else
            {
                this.birthDate = null;
            }

            if( jsonObject.has( "gender" ) )
            {
                // Unknown stored strings become UNDEFINED rather than failing.
                this.gender = Gender.genderFromValue( jsonObject.getString( "gender" ) );
            }
            else
            {
                this.gender = Gender.UNDEFINED;
            }
        }
        catch( JSONException | ParseException ex )
        {
            // Both JSON and date parse failures surface as JsonException. The ages assigned above
            // are not rolled back.
            throw new JsonException( ex.getMessage(), ex );
        }
    }

    /**
     * Save the user profile.
     *
     * @param context the application context
     * @return true if the user profile has been successfully saved or false if not.
     */
    @Override
    public boolean save( Context context )
    {
        return super.save( context );
    }

    /**
     * Restore the saved user profile.
     *
     * @param context the application context
     * @return true if the user profile has been successfully restored or false if not.
     */
    @Override
    public boolean restore( Context context )
    {
        return super.restore( context );
    }

    /**
     * Clear the saved user profile.
     *
     * @param context the application context
     * @return true if the user profile has been successfully cleared or false if not.
     */
    @Override
    public boolean clear( Context context )
    {
        // Fields are reset only if the persisted copy was actually cleared.
        boolean cleared = super.clear( context );
        if( cleared )
        {
            // Resets all fields to default values
            birthDate = null;
            gender = Gender.UNDEFINED;
            minAge = AGE_UNDEFINED;
            maxAge = AGE_UNDEFINED;
        }

        return cleared;
    }

    /**
     * Checks if the current user profile fields match with those saved.
     *
     * @param context the application context
     * @return true if this user profile matches with the saved one or false if not.
     */
    public boolean isSaved( Context context )
    {
        // Null when nothing is saved, and equals(null) is false, so an unsaved profile reports
        // false.
        UserProfile savedUserProfile = getSavedProfile( context );
        return this.equals( savedUserProfile );
    }

    /**
     * Checks whether the current user profile's fields are valid and consistent.
     *
     * @return true if the user profile has valid and consistent data or false if not.
     */
    public boolean isValid()
    {
        // One populated field is enough. An age range counts only if both bounds are positive, so
        // min 18 with max 0 alone is not valid.
        return ( ( this.birthDate != null )
                || ( this.gender != Gender.UNDEFINED )
                || ( ( this.minAge > 0 ) && ( this.maxAge > 0 ) ) );
    }

    @Override
    public String toString()
    {
        return String.format( Locale.US,
                "[Birthdate:%s] [Gender:%s] [Age Range:%s-%s]",
                ( this.birthDate != null ) ? sDateFormat.format( this.birthDate ) : null,
                this.gender,
                this.minAge,
                this.maxAge );
    }

    /**
     * Same-day dates with different times compare equal because only MM/dd/yyyy is compared.
     */
    private boolean compareDates( Date one, Date other )
    {
        return ( other != null ) && sDateFormat.format( one ).equals( sDateFormat.format( other ) );
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( ( o == null ) || ( getClass() != o.getClass() ) ) return false;

        UserProfile that = ( UserProfile ) o;

        // Null-safe on both sides: two null dates match, and one null date fails the comparison.
        if( ( this.birthDate != null ) ? !compareDates( this.birthDate, that.birthDate ) : ( that.birthDate != null ) )
        {
            return false;
        }
        if( this.gender != that.gender ) return false;
        if( this.minAge != that.minAge ) return false;
        if( this.maxAge != that.maxAge ) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = ( this.birthDate != null ) ? this.birthDate.hashCode() : 0;
        result = 31 * result + minAge;
        result = 31 * result + maxAge;
        result = 31 * result + ( this.gender != null ? gender.hashCode() : 0 );
        return result;
    }

    @Override
    public String getUniqueName()
    {
        return UNIQUE_NAME;
    }

}
