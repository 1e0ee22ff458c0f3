/*
 * Helpers that throw the checked MessageException from methods without a throws clause, through an
 * unchecked generic cast.
 */
package app.util.error;

public final class ErrorsKt {
    /**
     * Never returns, so the Void return type only lets callers write the call as an expression.
     */
    public static final Void fail(String message) {
        throw ErrorsKt.<RuntimeException>sneakyThrow(new MessageException(message));
    }

    /**
     * The message names the runtime class, or "null" when value is null.
     */
    public static final Void unsupportedType(Object value) {
        Class<?> cls;
        StringBuilder sb = new StringBuilder();
        sb.append("Type of ");
        if (value != null) {
            cls = value.getClass();
        } else {
            cls = null;
        }
        sb.append(cls);
        sb.append(" is not supported");
        throw ErrorsKt.<RuntimeException>sneakyThrow(new MessageException(sb.toString()));
    }

    // Rethrows the checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
