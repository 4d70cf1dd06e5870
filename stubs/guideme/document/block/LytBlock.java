// Stand-in for GuideME's LytBlock: a block-level element of a guide page.
package guideme.document.block;

public abstract class LytBlock {
}
