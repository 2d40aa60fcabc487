/*
 * Mirrors a SerializableAddress as a JSON model, with each field carrying the JSON key named in
 * its @JsonField annotation. The constructor copies each address part into a field, and toLocation
 * builds a new SerializableAddress from those fields. The locale is the only converted value:
 * LocaleUtils turns it into a string on the way in and parses it back on the way out, so a round
 * trip depends on those two calls agreeing.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.JsonModel;
import com.nornera.android.core.internal.LocaleUtils;
import com.nornera.android.location.models.SerializableAddress;

public class AddressData extends JsonModel
{
  @JsonField(name = "country")
  private String countryCode;
  @JsonField(name = "country_name")
  private String countryName;
  @JsonField(name = "admin_area")
  private String adminArea;
  @JsonField(name = "sub_admin_area")
  private String subAdminArea;
  @JsonField(name = "locality")
  private String locality;
  @JsonField(name = "sub_locality")
  private String subLocality;
  @JsonField(name = "thoroughfare")
  private String thoroughfare;
  @JsonField(name = "sub_thoroughfare")
  private String subThoroughfare;
  @JsonField(name = "postal_code")
  private String postalCode;
  @JsonField(name = "locale")
  private String locale;

  /**
   * Leaves every field null, so toLocation then gives an address with all parts null and whatever
   * LocaleUtils.parseLocale returns for null.
   */
  public AddressData()
  {
  }

  /**
   * Copies the address field by field; a null argument throws NullPointerException on the first
   * getter.
   */
  public AddressData(SerializableAddress address)
  {
    this.countryCode = address.getCountryCode();
    this.countryName = address.getCountryName();
    this.adminArea = address.getAdminArea();
    this.subAdminArea = address.getSubAdminArea();
    this.locality = address.getLocality();
    this.subLocality = address.getSubLocality();
    this.thoroughfare = address.getThoroughfare();
    this.subThoroughfare = address.getSubThoroughfare();
    this.postalCode = address.getPostalCode();
    this.locale = LocaleUtils.formatLocale(address.getLocale());
  }

  public SerializableAddress toLocation()
  {
    SerializableAddress address = new SerializableAddress();
    address.setCountryCode(this.countryCode);
    address.setCountryName(this.countryName);
    address.setAdminArea(this.adminArea);
    address.setSubAdminArea(this.subAdminArea);
    address.setLocality(this.locality);
    address.setSubLocality(this.subLocality);
    address.setThoroughfare(this.thoroughfare);
    address.setSubThoroughfare(this.subThoroughfare);
    address.setPostalCode(this.postalCode);
    // The locale is stored as the string written by LocaleUtils.formatLocale, so it must be parsed
    // back rather than copied.
    address.setLocale(LocaleUtils.parseLocale(this.locale));
    return address;
  }
}
