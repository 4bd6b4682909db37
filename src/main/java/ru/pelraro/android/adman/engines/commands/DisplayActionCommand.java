/*
 * Carries a display action addressed only to "displayEngine", whose type string picks the action.
 * The section is used only by show, and width and height only by expand. The two-int constructor
 * always builds an EXPAND command. Sizes default to 0, which DisplayEngine treats as a request for
 * the default dialog size.
 */
package ru.pelraro.android.adman.engines.commands;

import ru.pelraro.android.adman.models.Section;

public class DisplayActionCommand extends AbstractEngineCommand {
	public static final String SHOW = "displayActionShowCommand";
	public static final String HIDE = "displayActionHideCommand";
	public static final String EXPAND = "displayActionExpandCommand";
	public static final String COLLAPSE = "displayActionCollapseCommand";
	private Section section;
	private int width = 0;
	private int height = 0;

	public DisplayActionCommand(String type) {
		super(type, new String[]{"displayEngine"});
	}

	public DisplayActionCommand(String type, Section section) {
		super(type, new String[]{"displayEngine"});
		this.section = section;
	}
	public Section getSection() {
		return section;
	}
	public DisplayActionCommand(int width, int height) {
		super(EXPAND, new String[]{"displayEngine"});
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
