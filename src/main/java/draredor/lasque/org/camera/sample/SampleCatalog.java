/*
 * One enum listing the categories that a SampleItem can belong to.
 */
package draredor.lasque.org.camera.sample;

public class SampleCatalog {
    
    public enum SampleCategory
    {
        GeeTheme,
        SuiteSample,
        ComponentSample,
        FeatureSample,
        UISample,
        APISample
    }
}
