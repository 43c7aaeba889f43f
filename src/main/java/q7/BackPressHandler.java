package q7;

import navigation.OnBackPressedListener;

/** A fragment that takes Back before its activity does. */
public interface BackPressHandler extends OnBackPressedListener {
}
