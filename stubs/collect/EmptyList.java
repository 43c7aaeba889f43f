package collect;

/** The empty list under the name some of the app's files read it by; see ImmutableList. */
public abstract class EmptyList {

	public static final RegularImmutableList EMPTY = ImmutableList.EMPTY;
}
