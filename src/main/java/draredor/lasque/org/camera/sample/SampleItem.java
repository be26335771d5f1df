/*
 * Abstract base for a sample entry: the constructor stores its category and index, and the public
 * component field stays null here.
 */
package draredor.lasque.org.camera.sample;

import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

public abstract class SampleItem
{
    public int index;
    public TuSdkHelperComponent component;
    public SampleCatalog.SampleCategory category;
    
    public SampleItem(SampleCatalog.SampleCategory category, int index)
    {
        this.category = category;
        this.index = index;
    }
}
