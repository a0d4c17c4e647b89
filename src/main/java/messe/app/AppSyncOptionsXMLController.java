/*
 * An empty class; it declares no fields, constructors or methods.
 */
package messe.app;

public class AppSyncOptionsXMLController 
{
}
