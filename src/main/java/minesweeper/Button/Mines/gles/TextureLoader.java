/*
 * Caches textures by name so that each name builds one Texture. The shorter Load overloads fill
 * the missing flags with false and call the four-argument form. That form returns the cached entry
 * when the name matches, and otherwise builds a Texture, stores it and returns it.
 */
package minesweeper.Button.Mines.gles;

import java.util.ArrayList;

public class TextureLoader {
    private class TextureEntry
    {
        String name;
        Texture tex;
        public TextureEntry(String n, Texture t)
        {
            name = n;
            tex = t;
        }
    }

    private ArrayList<TextureEntry> ArrTexture=new ArrayList();

    public Texture Load(String s)
    {
        return Load(s, false, false, false);
    }

    public Texture Load(String s, Boolean antialiasing)
    {
        return Load(s, antialiasing, false, false);
    }

    public Texture Load(String s, Boolean antialiasing, Boolean clampx)
    {
        return Load(s, antialiasing, clampx, false);
    }

    public Texture Load(String s, Boolean antialiasing, Boolean clampx, Boolean clampy)
    {
        // The search is linear and compares only the name. A later request with different
        // antialiasing or clamp flags gets the texture built first.
        for(int i=0; i < ArrTexture.size(); i++)
            if(ArrTexture.get(i).name.equals(s)){
                return ArrTexture.get(i).tex;
            }

        Texture t = new Texture(s, antialiasing, clampx, clampy);
        TextureEntry te = new TextureEntry(s, t);
        ArrTexture.add(te);

        return t;
    }
}
