/*
 * Reply describing the current screen as a tree of elements, each holding its child elements,
 * bounds and label; getRect turns an element's x, y, width and height into an AWT Rectangle.
 */
package com.valdetro.pcloudy.dto.deviceinteraction;

import java.awt.Rectangle;

public class PageSourceResponse {
	public PageSourceResponseResult result;

	public class PageSourceResponseResult {
		public String error;
		public Log log;

		/**
		 * The elements on the current screen, each with its child elements.
		 */
		public class Log {
			public Element[] elements;

			public class Element {
				public Attributes attributes;
				public Element[] elements;

				public class Attributes {
					public int x;
					public int y;
					public int width;
					public int height;
					public String label;

					/**
					 * x and y become the rectangle's top-left corner.
					 */
					public Rectangle getRect() {
						return new Rectangle(x, y, width, height);
					}
				}
			}
		}
	}
}
