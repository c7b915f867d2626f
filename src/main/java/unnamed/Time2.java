/*
 * Wraps an ASN.1 time as either UTCTime or GeneralizedTime. The Date constructor formats in UTC as
 * yyyyMMddHHmmss plus Z and picks the two-digit-year form only inside the 1950 to 2049 window;
 * getInstance converts recognized objects, and toString restores a four-digit year for the UTC
 * form.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

public final class Time2 extends Asn1Base implements Asn1Convertible {
   public final Asn1Value value;

   public Time2(Date date) {
      // A zero-offset zone makes the text UTC no matter what the default time zone is.
      SimpleTimeZone zone = new SimpleTimeZone(0, "Z");
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locales.DEFAULT);
      format.setTimeZone(zone);
      String text = format.format(date) + "Z";
      // The text starts with the four-digit year, so substring(2) below drops the century digits
      // for the UTCTime form while GeneralizedTime keeps the full text.
      int year = Integer.parseInt(text.substring(0, 4));
      if (year < 1950 || year > 2049) {
         this.value = new DerGeneralizedTime(text);
      } else {
         this.value = new DerUtcTime(text.substring(2));
      }

   }

   public static Time2 getInstance(Asn1Object obj) {
      // Null and existing Time2 objects pass through the cast unchanged; unrecognized types are
      // reported and give null.
      if (obj != null && !(obj instanceof Time2)) {
         if (obj instanceof UtcTime) {
            return new Time2((UtcTime)obj);
         } else if (obj instanceof GeneralizedTime) {
            return new Time2((GeneralizedTime)obj);
         } else {
            Logger3.fail("unknown object in factory: " + obj.getClass().getName());
            return null;
         }
      } else {
         return (Time2)obj;
      }
   }

   @Override
   public Asn1Value toASN1Primitive() {
      return this.value;
   }

   @Override
   public String toString() {
      if(value instanceof UtcTime) {
         final String p = ((UtcTime)value).getTime();
         // two-digit years below 50 belong to the 21st century
         if((char)p.charAt(0) < 53) {
        	 return "20".concat(p);
         }
         else {
        	 return "19".concat(p);
         }
      }
      else {
    	  return ((GeneralizedTime)value).getTime();
      }
   }

   public Time2(Asn1Value primitive) {
      // Only the two time types are accepted; if Logger3.fail returns, throw null raises a
      // NullPointerException.
      if (!(primitive instanceof UtcTime) && !(primitive instanceof GeneralizedTime)) {
         Logger3.fail("unknown object passed to Time");
         throw null;
      } else {
         this.value = primitive;
      }
   }
}
