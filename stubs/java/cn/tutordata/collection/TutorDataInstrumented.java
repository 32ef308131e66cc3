// Stand-in for the TutorData analytics SDK's @TutorDataInstrumented marker (SDK not available here).
package cn.tutordata.collection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method whose body carries auto-track calls. It has no effect at run time.
 */
@Retention(RetentionPolicy.CLASS)
public @interface TutorDataInstrumented {
}
