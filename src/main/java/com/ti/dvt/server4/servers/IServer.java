package com.ti.dvt.server4.servers;

/**
 * What the reader asks of the ROV server. The server reads the target when a view is asked for,
 * and keeps what it read until clearCache.
 */
public interface IServer {

	/** Returns the full names of the program's modules. */
	String[] getModuleList() throws Exception;

	/** Returns each tab of the module as its name and its view type. */
	String[][] getTabs(String modName) throws Exception;

	/** Returns one row for each instance in the module's tab. */
	Row[] getView(String modName, String tabName) throws Exception;

	void clearCache();

	public static class Row {
		public final String name;
		public final Field[] fields;

		public Row(String name, Field[] fields) {
			this.name = name;
			this.fields = fields;
		}
	}

	/**
	 * A field has a value for each of its symbols, so it is an array when it has several. The
	 * error is "" where the field was read.
	 */
	public static class Field {
		public final String name;
		public final String[] values;
		public final String error;

		public Field(String name, String[] values, String error) {
			this.name = name;
			this.values = values;
			this.error = error;
		}
	}
}
