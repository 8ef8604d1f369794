/*
 * Empty subclass; MainFeedFragment.newInstance always creates this type, whatever the section.
 */
package fragments;

public class NewsFragment extends MainFeedFragment {}
