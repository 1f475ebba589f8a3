package m9;

import java.util.List;
import java.util.Map;

/**
 * Common base of callable members: functions and properties.
 */
public interface b_2 extends a_2 {
    String getName();

    List getParameters();

    k_2 getReturnType();

    List getTypeParameters();

    l_2 getVisibility();

    boolean isFinal();

    boolean isOpen();

    boolean isAbstract();

    /**
     * Calls this callable with the given arguments.
     */
    Object call(Object... args);

    /**
     * callBy takes arguments as a map, while call takes them positionally.
     */
    Object callBy(Map args);
}
