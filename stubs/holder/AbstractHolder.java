// Stand-in for an unidentified outside library's base holder class: only its name is used.
package holder;

public abstract class AbstractHolder {
}
