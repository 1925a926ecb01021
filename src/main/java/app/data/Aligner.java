/*
 * Rewrites performers' face and pace styles from the heading and flag values stored on each page,
 * but only for documents whose major file version is 6. apply looks for any nonzero heading, then
 * for any nonzero flags, and runs the matching pass. The face pass walks the ranges listed in the
 * document's page table and compares each performer's headings across the range. The pace pass
 * follows each performer from page 0 through every page by id. Both passes edit a copy of the
 * performance and store it back only when the copy reports itself dirty.
 */
package app.data;

import java.util.Iterator;

public class Aligner {
    DrillDocument owner = null;
    public Aligner(DrillDocument parent) {
        this.owner = parent;
    }

    /**
     * Stops at the first performer on any page with a nonzero heading, so a document whose
     * headings are all zero skips the face pass.
     */
    private boolean hasPendingFor() {
        Page p;
        Performer pf;
        for(Iterator pIter = this.owner.getPages().iterator();
            pIter.hasNext();) {
            p = (Page)pIter.next();
            for(Iterator pfIter = p.iterator(); pfIter.hasNext();) {
                pf = (Performer)pfIter.next();
                if(pf.getHeading()!=0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Compares each present heading with the previous present one, so a page lacking the performer
     * is skipped rather than breaking the run. Headings 3, absent, 3 give true; 3, 3, 5 give
     * false. MAX_VALUE marks that no heading has been seen yet, and an empty range returns true.
     */
    private boolean allSameFor(Performer pf, int iStr, int iEnd) {
        Performer nthPf;
        int headingCode, lastCode=Integer.MAX_VALUE;
        boolean allSame = true;
        for(int i=iStr; i<=iEnd; i++) {
            nthPf = this.owner.getPage(i).
                    findById(pf.getPerformerId());
            if(nthPf==null) continue;
            headingCode = nthPf.getHeading();
            if(lastCode != Integer.MAX_VALUE && headingCode != lastCode)
                allSame = false;
            lastCode = headingCode;
        }
        return allSame;
    }

    /**
     * Starts one page after iStr, because iStr closes the previous range; the start is clamped to
     * iEnd for one-page ranges. lastCode and heading are reset for each performer.
     */
    private void assignRange(int iStr, int iEnd) {
        int lastCode=Integer.MAX_VALUE;
        float heading=Float.MAX_VALUE;
        Page strPage = this.owner.getPage(Math.min(iStr + 1, iEnd));
        PoseState nrs;
        for(Iterator pfIter = strPage.iterator(); pfIter.hasNext();) {
            Performer pf = (Performer)pfIter.next();
            lastCode = Integer.MAX_VALUE;
            heading = Float.MAX_VALUE;
            nrs = pf.copyPerformance();
            // face style 1 resets, 2 turns to a fixed angle
            if(!this.allSameFor(pf, Math.min(iStr + 1, iEnd), iEnd)) {
                if(lastCode!=1){
                    nrs.setFaceStyle(1);
                    lastCode = 1;
                }
            } else {
                // The angle comes from the performer on the range's start page.
                float fatHeadingRad = pf.getHeadingRadians();
                if(lastCode!=2 || heading!=fatHeadingRad) {
                    nrs.setFaceStyle(2);
                    nrs.setFaceAngle(fatHeadingRad);
                    lastCode = 2;
                    heading = fatHeadingRad;
                }
            }
            if(nrs.isDirty())
                pf.replacePerformance(nrs);
        }
    }

    /**
     * Each page-table entry's linkCount ends a range that begins at the previous end, and the
     * first range starts at 0. Entries 3 and 7 give ranges (0,3) and (3,7), which assignRange
     * reads as pages 1 to 3 and 4 to 7.
     */
    private void applyForSteps() {
        int stepStr=0;
        PageTable jt = this.owner.getPageTable();
        for(Iterator jtIter = jt.iterator();
        jtIter.hasNext();) {
            PageLink stepInfo = (PageLink)jtIter.next();
            int stepEnd = stepInfo.linkCount;
            this.assignRange(stepStr, stepEnd);
            stepStr = stepEnd;
        }
    }

    private boolean hasPendingGoto() {
        Page p;
        Performer pf;
        for(Iterator pIter = this.owner.getPages().iterator(); pIter.hasNext(); ) {
            p = (Page)pIter.next();
            for(Iterator pfIter = p.iterator(); pfIter.hasNext();) {
                pf = (Performer)pfIter.next();
                if(pf.getFlags()!=0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Only performers on page 0 are followed. For each, lastPace starts at -1, so its first
     * present page always sets a style. Flags 6, 2, 0, 4 become 6, 6, 2, 4 and give pace styles 3,
     * none, 1 and 2, because an unchanged value writes nothing. Other flag values set no style but
     * still become lastPace.
     */
    private void applyGotoCodes() {
        int lastPace, nextPace;
        Page page0 = this.owner.getPage(0);
        for(Iterator pfIter = page0.iterator();pfIter.hasNext();) {
            Performer pf = (Performer)pfIter.next();
            lastPace = -1;
            Performer _pf;
            for(int i=0;i<this.owner.getPageCount();i++) {
                _pf = this.owner.getPage(i).findById(pf.getPerformerId());
                if(_pf==null)continue;
                PoseState nrs = _pf.copyPerformance();
                int flags = _pf.getFlags();
                // flag 2 carries the previous pace (6 or 4) forward
                if(flags==0) {
                    flags = 2;
                } else if (flags==2) {
                    if(lastPace==6) {
                        flags = 6;
                    } else if (lastPace==4) {
                        flags = 4;
                    }
                }
                if (flags != lastPace) {
                    // flags 6, 4, 2 map to pace styles 3, 2, 1
                    if (flags == 6) {
                        nrs.setPaceStyle(3);
                    } else if (flags == 4) {
                        nrs.setPaceStyle(2);
                    } else if (flags == 2) {
                        nrs.setPaceStyle(1);
                    }
                    if(nrs.isDirty())
                        _pf.replacePerformance(nrs);
                    lastPace = flags;
                }
            }
        }
    }

    public void apply() {
        // Documents with any other major version are left untouched.
        if(this.owner.getFileMajorVersion()!=6) {
            return;
        }
        if(this.hasPendingFor()) {
            this.applyForSteps();
        }
        if(this.hasPendingGoto()) {
            this.applyGotoCodes();
        }
    }

}
