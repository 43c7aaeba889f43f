package app.errors;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception that removes all stack trace elements of this class from its stack trace.
 */
public class StackFilteredException extends IllegalArgumentException
{
    public static final String ownClassName = StackFilteredException.class.getName();

    /**
     * Create the exception.
     *
     * @param message the problem description
     */
    public StackFilteredException(String message)
    {
        // The Throwable constructor calls fillInStackTrace, so the trace is already filtered here.
        super(message);
    }


    /**
     * Fills in the stack trace and removes all the stack trace elements of this class from it.
     *
     * @return this exception.
     */
    @Override
    public synchronized Throwable fillInStackTrace()
    {
        // Must run first, or getStackTrace has no fresh frames to filter.
        super.fillInStackTrace();

        StackTraceElement[]    trace       = getStackTrace();
        List<StackTraceElement> cleanTrace = new ArrayList<>();

        for(StackTraceElement stackElement : trace)
        {
            // Exact name match only, so frames of nested or anonymous classes of this class stay.
            if(!stackElement.getClassName().equals(ownClassName))
            {
                cleanTrace.add(stackElement);
            }
        }

        setStackTrace(cleanTrace.toArray(new StackTraceElement[0]));

        return this;
    }
}
