package com.lanverix.archiveretriver.core;

public class ArchiveRetrieveDaomon {

	/**
	 * Empty entry point that does nothing.
	 */
	public static void main(String[] args) {
	}
}
