// Stand-in for the map SDK's polygon overlay: keeps nodes, colour and identifier; the
// outline is accepted and ignored.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

import java.util.List;

public class SKPolygon {
    private List<SKCoordinate> nodes;
    private float[] color;
    private int identifier;

    public List<SKCoordinate> getNodes() { return nodes; }
    public void setNodes(List<SKCoordinate> nodes) { this.nodes = nodes; }
    public void setOutlineSize(int outlineSize) { }
    public void setOutlineColor(float[] outlineColor) { }
    public float[] getColor() { return color; }
    public void setColor(float[] color) { this.color = color; }
    public int getIdentifier() { return identifier; }
    public void setIdentifier(int identifier) { this.identifier = identifier; }
}
