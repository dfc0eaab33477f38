/*
 * Immutable value holding an HTTP status code and body text, with equality, hash and text form
 * built from both fields.
 */
package rateapp;

import java.util.Objects;

/**
 * Respuesta HTTP con su código y su texto.
 */
public final class HttpResponse {
    public final int code;
    public final String body;

    /**
     * The argument order is body first, then code, the reverse of the field order.
     */
    public HttpResponse(
            String httpResponseString,
            int httpResponseCode
    ) {
        this.code = httpResponseCode;
        this.body = httpResponseString;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpResponse)) {
            return false;
        }
        HttpResponse other = (HttpResponse) obj;
        if (this.code != other.code) {
            return false;
        }
        // Objects.equals treats two null bodies as equal.
        return Objects.equals(this.body, other.body);
    }

    @Override
    public final int hashCode() {
        // Code times 31 plus the body hash, with 0 for a null body; for example, code 200 with a
        // null body gives 6200.
        int i = this.code * 31;
        String str = this.body;
        return i + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        return "Respuesta(httpResponseCode=" + this.code + ", httpResponseString=" + this.body + ")";
    }
}
