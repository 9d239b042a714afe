/*
 * Plot view owner: addPlotView registers views; closingPlotView reports closure by ID.
 */
package ElvaBex;

public interface PlotViewOwner
{
    void addPlotView(PlotView pv);
    void closingPlotView(int nID);
}
