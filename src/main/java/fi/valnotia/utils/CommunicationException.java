/*
 * An IOException whose message is built by passing a template and its arguments to
 * FormatUtils.format; the shorter constructor leaves the cause null.
 */
package fi.valnotia.utils;

import fi.valnotia.utils.format.FormatUtils;

import java.io.IOException;

public class CommunicationException extends IOException {

	private static final long serialVersionUID = 1L;

	public CommunicationException(final Throwable cause, final String message, final Object... args) {
		super(FormatUtils.format(message, args), cause);
	}

	public CommunicationException(final String message, final Object... args) {
		this(null, message, args);
	}
}
