/*
 * Link annotation for a URL with an optional style, compared and hashed on both fields but printed
 * with the URL only.
 */
package unnamed;

public final class LinkAnnotationUrl extends LinkAnnotation {
   public final String url;
   public final AnnotationStyle annotation;

   public LinkAnnotationUrl(String url, AnnotationStyle annotation, int defaultsMask) {
      // Bit 2 of defaultsMask discards the given style: mask 2 stores null, mask 0 keeps it.
      AnnotationStyle resolvedAnnotation = (defaultsMask & 2) != 0 ? null : annotation;
      this.url = url;
      this.annotation = resolvedAnnotation;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LinkAnnotationUrl)) {
         return false;
      } else {
         LinkAnnotationUrl otherUrl = (LinkAnnotationUrl)other;
         if (!Objects2.equal(this.url, otherUrl.url)) {
            return false;
         } else {
            return Objects2.equal(this.annotation, otherUrl.annotation);
         }
      }
   }

   @Override
   public final int hashCode() {
      int urlHash = this.url.hashCode();
      AnnotationStyle annotation = this.annotation;
      int annotationHash;
      if (annotation != null) {
         annotationHash = annotation.hashCode();
      } else {
         annotationHash = 0;
      }

      // A null style contributes 0, so url "a" (hash 97) with no style hashes to 97 * 31 * 31 =
      // 93217.
      return (urlHash * 31 + annotationHash) * 31;
   }

   @Override
   public final String toString() {
      return StringBuilders.buildString(new StringBuilder("LinkAnnotation.Url(url="), this.url, ')');
   }
}
