/*
 * Serializable type with no fields or methods.
 */
package one.cricket.app.news;

import java.io.Serializable;

public class NewsTagData implements Serializable{
}
