// Stand-in for the velnodex SSAI SDK's SessionErrors (the SDK itself can't be had): the errors a
// session records, each stamped with the UTC time it was made.
package com.velnodex.admanagement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SessionErrors<E extends SessionErrors.Error> {

    private final List<E> errors = new ArrayList<>();

    synchronized void add(E error) {
        errors.add(error);
    }

    public synchronized List<E> getErrors() {
        return Collections.unmodifiableList(new ArrayList<>(errors));
    }

    public abstract static class Error {
        private final String utcTimestamp;

        protected Error() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcTimestamp = format.format(new Date());
        }

        public String getUtcTimestamp() {
            return utcTimestamp;
        }

        public abstract String toJsonString();
    }
}
