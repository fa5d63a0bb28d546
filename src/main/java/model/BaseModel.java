/*
 * Empty abstract base class with no members that subclasses can extend.
 */
package model;

public abstract class BaseModel {
}
