// Stand-in for the ActiveAndroid library, which no registry serves: nothing reads or writes a
// table through it.
package com.activeandroid;

public abstract class Model {
}
