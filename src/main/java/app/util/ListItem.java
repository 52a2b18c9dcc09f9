/*
 * Defines a list row with a title, a subtitle and an enabled flag; SimpleListItem stores both
 * texts as given and always reports itself enabled.
 */
package app.util;

public interface ListItem {

	CharSequence getTitle();

	CharSequence getSubtitle();

	boolean isEnabled();

	class SimpleListItem implements ListItem {

		private final CharSequence title;
		private final CharSequence subtitle;

		public SimpleListItem(CharSequence title, CharSequence subtitle) {
			this.title = title;
			this.subtitle = subtitle;
		}

		@Override
		public CharSequence getTitle() {
			return title;
		}

		@Override
		public CharSequence getSubtitle() {
			return subtitle;
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

	}
}
